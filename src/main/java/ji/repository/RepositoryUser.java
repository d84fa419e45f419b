package ji.repository;

/**
 * Marks the object that carries a user's credentials for a document repository.
 */
public interface RepositoryUser
{
}
